/*
 * Static helpers shared by the game: one Random, loading of a realized and prefetched media player
 * from a resource, random picks of distinct values from a pool, and reading an HTTP text resource
 * split into records on a delimiter.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameUtil 
{
	public static Random random = new Random();//랜덤값 사용클래스
	
	public static Player loadPlayer(String s)//플레이어 생성메소드
    {
		Player player = null;
		InputStream inputstream = (new Object()).getClass().getResourceAsStream(s);
		
		try
		{
			// The format comes from the last four characters of the path; only ".mid" and ".wav"
			// create a player.
			if(s.substring(s.length() - 4, s.length()).equals(".mid"))//파일포멧이 mid면
				player = Manager.createPlayer(inputstream, "audio/midi");
			else if(s.substring(s.length() - 4, s.length()).equals(".wav"))//파일포멧이 wav면
				player = Manager.createPlayer(inputstream, "audio/x-wav");
			player.realize();
			player.prefetch();
		}
		catch(IOException ioexception)
		{
			ioexception.printStackTrace();
		}
		catch(MediaException mediaexception)
		{
			mediaexception.printStackTrace();
		}
		return player;
    }
	public static void shuffleRange(int[] a, int n)//배열 섞기 메소드
    {
		Vector v = new Vector();//백터 객체 생성(가변배열)
		for(int idx = 0; idx < n; idx++)//0 > n-1 까지
			v.addElement(new Integer(idx));//객체에 추가
		shuffleFrom(a, v);
    }
	/**
	 * Takes a.length distinct values from v without replacement, removing each pick, and returns
	 * what is left; v must hold at least a.length elements, because an empty pool makes the
	 * remainder a division by zero.
	 */
	public static Vector shuffleFrom(int[] a, Vector v)//랜덤배열 만들어 재배열
    {
        for(int i = 0; i < a.length; i++)
        {
            int j = (random.nextInt() & 0x7fffffff) % v.size();
            a[i] = ((Integer)v.elementAt(j)).intValue();
            v.removeElementAt(j);
        }
        return v;
    }
	public static String[] fetchDelimitedRecords(String s, String s1)//http 텍스트 파일 리딩용 메소드
    {
		HttpConnection httpconnection = null;
		Vector vector = new Vector();
		StringBuffer stringbuffer = new StringBuffer();//문자열 결합읽기
		
		String as[];
		try
		{
			httpconnection = (HttpConnection)Connector.open(s);
			InputStream inputstream = httpconnection.openInputStream();
			int i;
			// Each byte is appended as one char, with no character decoding; "a;b;c" split on ";"
			// gives "a", "b" and the leftover "c", and two delimiters in a row give an empty
			// record.
			while((i = inputstream.read()) != -1)
			{
				stringbuffer.append((char)i);// 한문자씩 넣기
				if(stringbuffer.toString().endsWith(s1))//문자열 비교 true면
				{
					stringbuffer.delete(stringbuffer.length() - s1.length(), stringbuffer.length());// 단어 제거하고 벡터객체에 넣기
					vector.addElement(stringbuffer);
					stringbuffer = new StringBuffer();
				}
			}
			if(stringbuffer.length() != 0)//버퍼에 남는 데이터 있으면 벡터객체에 넣기
				vector.addElement(stringbuffer);
		}
		catch(IOException ioexception)
		{
			// After an IOException, the records read so far are still returned.
			ioexception.printStackTrace();//입출력오류 발생
		}
		finally
		{
			try
			{
				httpconnection.close();//정리
				System.gc();
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
			}
		}
		as  = new String[vector.size()];
		
		for(int j = 0; j < as.length; j++)
			as[j] = ((StringBuffer)vector.elementAt(j)).toString();

		return as;
    }
}
